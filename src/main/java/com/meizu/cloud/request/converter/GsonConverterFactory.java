/*
 * A Retrofit converter factory that handles only BaseResponse response types and JsonBodyMarker
 * request types. For any other type it returns null, so Retrofit asks the next registered factory.
 * Response bodies go to GsonResponseBodyConverter and request bodies to RequestBodyConverter, each
 * using the Gson adapter for the declared type. create() with no argument uses a default Gson.
 */
package com.meizu.cloud.request.converter;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.meizu.cloud.util.TypeUtils;

import retrofit2.Converter;
import retrofit2.Retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

public final class GsonConverterFactory extends Converter.Factory {


    public static GsonConverterFactory create() {
        return create(new Gson());
    }

    public static GsonConverterFactory create(Gson gson) {
        return new GsonConverterFactory(gson);
    }


    private final Gson gson;

    private GsonConverterFactory(Gson gson) {
        if (gson == null) throw new IllegalArgumentException("gson == null");
        this.gson = gson;
    }

    /**
     * @param type 若不是 BaseResponse 类型就返回空，不自己处理
     */
    @Override
    public Converter<ResponseBody, BaseResponse> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (!TypeUtils.isAssignableFrom(type,BaseResponse.class)){
            return null;
        }
        // The adapter is looked up for the full declared type, such as a parameterized
        // ApiResponse, so the data field is parsed as its real type.
        TypeAdapter<BaseResponse> adapter = (TypeAdapter<BaseResponse>) gson.getAdapter(TypeToken.get(type));
        return new GsonResponseBodyConverter(adapter);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        if (!TypeUtils.isAssignableFrom(type, JsonBodyMarker.class)) {
            return null;
        }
        TypeAdapter<Object> adapter = (TypeAdapter<Object>) gson.getAdapter(TypeToken.get(type));
        return new RequestBodyConverter<>(adapter);
    }
}
