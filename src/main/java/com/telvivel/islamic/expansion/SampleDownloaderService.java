package com.telvivel.islamic.expansion;

import com.google.android.vending.expansion.downloader.DownloaderService;

/**
 * The app's download service for its expansion file, declared in the manifest. All the work is
 * in DownloaderService.
 */
public class SampleDownloaderService extends DownloaderService {
}
