/*
 * Declares the Retrofit 1 endpoints: a multipart POST that sends the file under the part name
 * "image", and a GET that sends the rating and app name as query parameters. Both return nothing
 * and report through their trailing Callback, which makes them asynchronous.
 */
package com.valreno.autoblurphotobackground.business.data.remote.bgremover

import retrofit.Callback
import retrofit.client.Response
import retrofit.http.GET
import retrofit.http.Multipart
import retrofit.http.POST
import retrofit.http.Part
import retrofit.http.Query
import retrofit.mime.TypedFile

interface BlurBackgroundInterface {
    @POST("/remove")
    @Multipart
    fun removeBackground(@Part("image") file: TypedFile, imageResult: Callback<Response>)

    @GET("/vote")
    fun vote(@Query("type") rate: String, @Query("app") app: String, voteResult: Callback<Response>)
}
