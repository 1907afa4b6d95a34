/*
 * Declares a Binder remote interface whose methods return a double, a wrapped object, a width, a
 * height and a Uri, each able to throw RemoteException.
 */
package com.google.android.gms.internal.ads;

import android.net.Uri;
import android.os.IInterface;
import android.os.RemoteException;

public interface l1 extends IInterface {
    double Q() throws RemoteException;

    b.b.a.a.c.a_2 V0() throws RemoteException;

    int getHeight() throws RemoteException;

    int getWidth() throws RemoteException;

    Uri m() throws RemoteException;
}
