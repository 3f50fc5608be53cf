/*
 * A Retrofit converter factory that picks one of two delegates per call by looking for the
 * APIService.Xml annotation. Responses check the method annotations given to
 * responseBodyConverter. Request bodies check the method annotations, not the parameter ones. The
 * chosen delegate gets all arguments unchanged.
 */
package com.zennorel.mobile.services

import java.lang.reflect.Type
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.simplexml.SimpleXmlConverterFactory

/** Converts with Simple XML for APIService methods marked @Xml, with Gson for all others. */
class DualConverterFactory : Converter.Factory() {
    private val json = GsonConverterFactory.create()
    private val xml = SimpleXmlConverterFactory.create()

    private fun factory(annotations: Array<out Annotation>) =
        if (annotations.any { it is APIService.Xml }) xml else json

    override fun responseBodyConverter(type: Type, annotations: Array<out Annotation>, retrofit: Retrofit): Converter<ResponseBody, *>? =
        factory(annotations).responseBodyConverter(type, annotations, retrofit)

    override fun requestBodyConverter(type: Type, parameterAnnotations: Array<out Annotation>, methodAnnotations: Array<out Annotation>, retrofit: Retrofit): Converter<*, RequestBody>? =
        factory(methodAnnotations).requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit)
}
