// Stand-in for Tencent IM SDK (com.tencent.imsdk): base of the parts a message is made of.
package com.tencent.imsdk;

public abstract class TIMElem {

    public abstract TIMElemType getType();
}
