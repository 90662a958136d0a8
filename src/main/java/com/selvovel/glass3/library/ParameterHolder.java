package com.selvovel.glass3.library;

import android.os.Bundle;

/**
 * What ClientFactory needs to make a client: the client type and optional extra parameters.
 */
public class ParameterHolder {
    @IBaseClient.ClientType
    public final int parameterHolderType;
    public Bundle bundle;

    public ParameterHolder(@IBaseClient.ClientType int parameterHolderType) {
        this.parameterHolderType = parameterHolderType;
    }
}
