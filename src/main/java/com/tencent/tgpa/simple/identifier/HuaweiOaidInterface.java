/*
 * Binder-facing contract with a single call that returns the OAID string.
 */
package com.tencent.tgpa.simple.identifier;

import android.os.IInterface;

public interface HuaweiOaidInterface extends IInterface {
   String getOaid() ;
 }
