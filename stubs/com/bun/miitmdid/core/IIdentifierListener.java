// Stand-in for the MSA OAID SDK's result listener interface.
package com.bun.miitmdid.core;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, String oaid);
}
