/*
 * Declares the HTTP endpoints the app calls, as a Retrofit interface whose implementation Retrofit
 * generates at runtime. Each method returns an unexecuted Call, so nothing is sent until the
 * caller executes or enqueues it. The paths have no leading slash, so Retrofit resolves them under
 * the path of the configured base URL. Values are passed as String path segments. Request bodies
 * arrive as ready-made RequestBody objects. Responses are parsed into the entity types by whatever
 * converter the Retrofit instance registers.
 */
package com.obronix.inline.web

import com.obronix.inline.entity.BrandSeason
import com.obronix.inline.entity.EntityDefect
import com.obronix.inline.entity.EntityLine
import com.obronix.inline.entity.EntityQueryData
import com.obronix.inline.entity.EntityRFT
import com.obronix.inline.entity.EntityResult
import com.obronix.inline.entity.EntitySummaryRFT
import com.obronix.inline.entity.InlineInfo
import com.obronix.inline.entity.LineMapping
import com.obronix.inline.entity.LineRftData
import com.obronix.inline.entity.LineUser
import com.obronix.inline.entity.Operation
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface RetrofitInterface {

    /**
     * The response body is typed as String, so the registered converter must be able to produce a
     * String from it.
     */
    @GET("api/Utility/TestWebAPI")
    fun TestWebAPI(): Call<String>

    @GET("api/Switch/GetBrandSeason/{id}")
    fun GetBrandSeason(@Path("id") id: String): Call<BrandSeason>

    @GET("api/Switch/GetLine/{FactoryID}")
    fun GetLine(@Path(value = "FactoryID") FactoryID: String): Call<EntityLine>

    @GET("api/Switch/GetLineUsers/{FactoryID}")
    fun GetLineUsers(@Path(value = "FactoryID") FactoryID: String): Call<LineUser>

    /**
     * The RequestBody is sent exactly as given, so the caller must serialize the credentials and
     * set the media type before calling.
     */
    @POST("api/Token/CheckUser")
    fun CheckUser(@Body params: RequestBody ): Call<InlineInfo>

    @GET("api/Inspection/GetDefectData")
    fun GetDefectData(): Call<EntityDefect>

    @GET("api/Switch/GetOperation/{MDivisionID}")
    fun GetOperation(@Path(value = "MDivisionID") MDivisionID: String): Call<Operation>

    /**
     * Each placeholder is filled by the parameter whose annotation value matches it exactly and
     * case-sensitively. The argument order does not have to follow the template. Values are
     * URL-encoded, so a slash inside a value becomes %2F rather than an extra path segment.
     */
    @GET("api/Inspection/GetLineMapping/{StyleUkey}/{Location}/{FactoryID}/{Line}/{Team}/{Type}/{UserID}/{M}")
    fun GetLineMapping(@Path(value = "StyleUkey") StyleUkey: String,
                       @Path(value = "Location") Location: String,
                       @Path(value = "FactoryID") FactoryID: String,
                       @Path(value = "Line") Line: String,
                       @Path(value = "Team") Team: String,
                       @Path(value = "Type") Type: String,
                       @Path(value = "UserID") UserID: String,
                       @Path(value = "M") M: String): Call<LineMapping>

    @GET("api/Inspection/GetSummaryRFT/{ID}/{M}/{Language}")
    fun GetSummaryRFT(@Path(value = "ID") ID: String,
                      @Path(value = "M") M: String,@Path(value = "Language") Language:String): Call<EntitySummaryRFT>


    /**
     * Line comes after Team here, so arguments copied from another call's order must be checked.
     */
    @GET("api/Query/GetQuery/{StyleUkey}/{Team}/{Line}/{M}/{Language}")
    fun GetQuery(@Path(value = "StyleUkey") StyleUkey: String,
                            @Path(value = "Team") Team: String,
                            @Path(value = "Line") Line: String,
                            @Path(value = "M") M: String,
                            @Path(value = "Language") Language: String): Call<EntityQueryData>

    @POST("api/Inspection/UpdateImprove/{ID}/{UserID}")
    fun UpdateImprove(@Path(value = "ID") ID: String,
                      @Path(value = "UserID") UserID: String): Call<EntityResult>

    /**
     * This shares its shape with UpdateOP and RejectSubmit: the record ID goes in the path and the
     * caller-built body carries the changes.
     */
    @POST("api/Inspection/UpdatePass/{ID}")
    fun UpdatePass(@Path(value = "ID") ID: String,
                      @Body params: RequestBody): Call<EntityResult>
    @POST("api/Inspection/UpdateOP/{ID}")
    fun UpdateOP(@Path(value = "ID") ID: String,
                      @Body params: RequestBody): Call<EntityResult>
    @POST("api/Inspection/RejectSubmit/{ID}")
    fun RejectSubmit(@Path(value = "ID") ID: String,
                      @Body params: RequestBody): Call<EntityResult>

    /**
     * Four path segments and no body, so each of the four values is required to build the URL.
     */
    @POST("api/Inspection/RFT_Junk/{ID}/{InlineID}/{UserID}/{M}")
    fun RFT_Junk(@Path(value = "ID") ID: String,
                 @Path(value = "InlineID") InlineID: String,
                 @Path(value = "UserID") UserID: String,
                 @Path(value = "M") M: String): Call<EntityResult>

    @GET("api/Inspection/GetRFT/{ID}/{M}/{Language}")
    fun GetRFT(@Path(value = "ID") ID: String,
               @Path(value = "M") M: String,
               @Path(value = "Language") Language: String): Call<EntityRFT>

    @POST("api/Inspection/ClearStation/{ID}/{UserID}")
    fun ClearStation(@Path(value = "ID") ID: String,
                     @Path(value = "UserID") UserID: String): Call<EntityResult>

    /**
     * Segment order differs from GetLineMapping: Type precedes Line and Location follows it, so
     * reusing that call's argument order would put values into the wrong segments.
     */
    @GET("api/Inspection/LineRftData/{StyleUkey}/{Type}/{Line}/{Location}/{Team}/{M}")
    fun GetLineRftData(@Path(value = "StyleUkey") StyleUkey: String,
                       @Path(value = "Type") Type: String,
                       @Path(value = "Line") Line: String,
                       @Path(value = "Location") Location: String,
                       @Path(value = "Team") Team: String,
                       @Path(value = "M") M: String): Call<LineRftData>

    /**
     * Takes no path parameters, so everything the server needs must be inside the body.
     */
    @POST("api/Switch/UpdateQCdata")
    fun UpdateQCdata(@Body params: RequestBody): Call<EntityResult>
}
