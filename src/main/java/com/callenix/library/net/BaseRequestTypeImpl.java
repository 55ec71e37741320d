/*
 * Describes the generic type BaseResponse<arg> at run time. For arg User.class it stands for
 * BaseResponse<User>, so a parser can fill data as a User.
 */
package com.callenix.library.net;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * The type BaseResponse&lt;arg&gt;, for parsing a body whose data is of type arg.
 */
public class BaseRequestTypeImpl implements ParameterizedType {
    private Type arg;

    public BaseRequestTypeImpl(Type arg) {
        this.arg = arg;
    }

    @Override
    public Type[] getActualTypeArguments() {
        return new Type[]{arg};
    }

    @Override
    public Type getRawType() {
        return BaseResponse.class;
    }

    @Override
    public Type getOwnerType() {
        // Null because BaseResponse is a top-level class.
        return null;
    }
}
