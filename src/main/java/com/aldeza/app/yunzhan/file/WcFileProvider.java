package com.aldeza.app.yunzhan.file;

import androidx.core.content.FileProvider;

/**
 * Serves WcFileModule's own authority. androidx.core 1.0.1's FileProvider takes one authority
 * per declaration, so the second authority needs a class of its own in the manifest.
 */
public class WcFileProvider extends FileProvider {
}
