/*
 * Exposes app files through content URIs, inheriting all FileProvider behavior unchanged.
 */
package com.tencent.klevin.ad.provider;

import androidx.core.content.FileProvider;

public class KleinFileProvider extends FileProvider {

}
