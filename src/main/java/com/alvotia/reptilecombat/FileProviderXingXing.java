/*
 * A FileProvider subclass that adds no behaviour; its constructor only calls super.
 */
package com.alvotia.reptilecombat;

import androidx.core.content.FileProvider;

public class FileProviderXingXing extends FileProvider {
    public FileProviderXingXing() {
        super();
    }
}
