package com.tencent.klevin.ad.provider;

import android.support.v4.content.FileProvider;

public class KleinFileProvider extends FileProvider {

}
