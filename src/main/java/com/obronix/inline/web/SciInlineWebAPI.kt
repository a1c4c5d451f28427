/*
 * Holds one Retrofit client for the inline QC web service and wraps its endpoints. SetWebAPI turns
 * a factory code into a base URL, builds an OkHttp client that adds a bearer token to each
 * request, and stores the generated RetrofitInterface. Every endpoint wrapper reads that lateinit
 * field, so SetWebAPI must succeed first. Wrappers returning String execute synchronously, copy
 * results into shared holders such as InlineInfo, LineUser, Operation and EntityDefect, and return
 * "OK" or an error text. Wrappers returning Call leave execute or enqueue to the caller.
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
import com.obronix.inline.entity.Region
import com.obronix.inline.utility.AccessSharedPreferences
import com.obronix.inline.utility.SharedRefName
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object SciInlineWebAPI {

    /**
     * Both are set only by SetWebAPI; any wrapper called before it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var restAdapter : Retrofit
    private lateinit var sciWebApi: RetrofitInterface

    /**
     * Maps a factory code to a base URL ending in "/", or "" for null or unknown codes.
     */
    private fun GetWebAPI(factory: String?):String{
        if (factory==null)
            return ""
        // a "*" in the factory selects the alternate port
        val port=if (factory.contains("*")) "9528" else "9527"
        // The "*" marker only chooses the port and is removed before the region lookup, so "X*"
        // and "X" resolve to the same host.
        val mfactory= factory.replace("*","")
        val strTemp = mfactory.toUpperCase()
        // Branches are tested in order and the first region set containing the code wins; no match
        // yields "", which SetWebAPI reports as not found.
        val url = when {
            (strTemp in Region.PH1) ->"http://172.28.48.9:$port/"
            //PH1 -- 172.28.48.9
            strTemp in Region.PH2 ->"http://192.168.202.70:$port/"
            //PH2-- 192.168.202.70
            strTemp in Region.ESP ->"http://172.16.0.43:$port/"
            //ESP-- 172.16.0.43
            strTemp in Region.SNP ->"http://172.21.10.43:$port/"
            //SNP-- 172.21.10.43
            strTemp in Region.HZG ->"http://172.18.1.32:$port/"
            //HZG-- 172.18.1.32
            strTemp in Region.HXG ->"http://172.16.0.210:$port/"
            //HXG-- 172.16.0.210
            strTemp in Region.SPT ->"http://192.168.2.240:$port/"
            //SPT-- 192.168.2.240
            strTemp in Region.SPS ->"http://192.168.1.9:$port/"
            //SPS-- 192.168.1.9
            strTemp in Region.SPR ->"http://192.168.1.9:$port/"
            //SPR-- 192.168.1.9
            strTemp in Region.MIS ->"http://172.17.3.97:$port/"
            //MIS-- 172.17.3.97
            else -> ""
        }
        // The setting inline.webapi.host puts its host in place of the fixed one, keeping the port.
        val host = System.getProperty("inline.webapi.host") ?: return url
        return url.replace(Regex("//[^:/]+:"), "//$host:")
    }

    fun GetWebAPI(): String {
        // An unset preference falls back to "" before the lookup.
        val factory = AccessSharedPreferences.pref.getString(SharedRefName.FACTORY, "")

        return GetWebAPI(factory)
    }

    fun SetWebAPI(factory:String):String {
        val Url = GetWebAPI(factory)
        // Retrofit requires a valid base URL, so an unknown factory stops here and leaves the
        // previous adapter in place.
        if (Url.isEmpty())
            return "<Factory> " + factory + " Not found"

        val httpClient = OkHttpClient.Builder()
        // InlineInfo.token is read inside intercept on every request, so a token stored after this
        // client is built still reaches later calls.
        httpClient.addInterceptor(object: Interceptor{
            override fun intercept(chain: Interceptor.Chain): Response {
                val original = chain.request()
                // Request customization: add request headers
                val requestBuilder = original.newBuilder()
                        .addHeader("Authorization","Bearer " + InlineInfo.token)

                val request = requestBuilder.build()

                return chain.proceed(request)
            }

        })

        // Converter factories are consulted in the order added, Gson before scalars.
        val retrofit = retrofit2.Retrofit.Builder()
                .baseUrl(Url)
                .addConverterFactory(GsonConverterFactory.create())
                .addConverterFactory(retrofit2.converter.scalars.ScalarsConverterFactory.create())
                .client(httpClient.build())
                .build()

        // Replacing both fields swaps the target server for every wrapper called afterwards.
        restAdapter = retrofit
        sciWebApi = restAdapter.create(RetrofitInterface::class.java)
        return  "ok"
    }

    //region =>CallAPI
    fun TestWEBApi():Call<String>{
        // Returns the Call without running it; the caller executes or enqueues it.
        return sciWebApi.TestWebAPI()
    }

    //Check User
    fun CheckUser(id:String,password:String,FactoryID:String,misFactory: String = "") :String{
        // For "MIS" the factory ID sent is misFactory; for others the "*" port marker is stripped
        // so only the bare code goes in the body.
        val mFactoryID=
            if (FactoryID == "MIS") misFactory
            else FactoryID.replace("*","")
        val postBody=JSONObject()
                .put("id", id)
                .put("password", password)
                .put("FactoryID", mFactoryID)
                .toString()
        val requestBody=  RequestBody.create(MediaType.parse("application/json"), postBody)
        // The call is created before the try, so exceptions from building it are not turned into
        // an error string.
        val call= sciWebApi.CheckUser(requestBody)
        try {
            // execute blocks the calling thread, so on Android this must run off the main thread.
            val result=call.execute()
            // Success is judged by the HTTP status message text; a missing first result or null
            // field throws via "!!" and is returned by the catch as an error string.
            return if ( result.message()=="OK") {
                InlineInfo.ID = result.body()!!.result!![0].ID!!


                InlineInfo.name = result.body()!!.result!![0].name!!
                InlineInfo.factory = result.body()!!.result!![0].factory!!
                InlineInfo.m = result.body()!!.result!![0].m!!
                InlineInfo.shift = result.body()!!.result!![0].shift!!
                InlineInfo.line = result.body()!!.result!![0].line!!
                InlineInfo.token = result.body()!!.SCItoken
                // The adapter is rebuilt with the original FactoryID, "*" included, so the chosen
                // port is kept.
                SetWebAPI(FactoryID)
                "OK"
            }else{
                "Check User Error ("+ result.errorBody()!!.string()+")"
            }
        }catch (e: Exception) {
            return "Check User Error ("+ e.message + ")"
        }
    }

    //Get BrandSeason data
    fun GetBrandSeason(id:String,callSetListBrandSeason:(List<BrandSeason.ResultBean>?) ->Unit):String{
        // The callback gets the result list, possibly null, only on a response with a body; an
        // error response makes body()!! throw and the exception message is returned.
        val call=sciWebApi.GetBrandSeason(id)
        try{
            val result=call.execute()
            callSetListBrandSeason(result.body()!!.result)
            return "OK"
        }catch(e: Exception) {
            return e.message.toString()
        }
    }

    //Update QC data
    fun UpdateQCdata(): String {
        // The JSON is assembled by string templates from the InlineInfo fields set at login.
        val postBodyJson="{\"ID\":\"${InlineInfo.ID}\"," +
                                "\"Name\":\"${InlineInfo.name}\"," +
                                "\"Factory\":\"${InlineInfo.factory}\"," +
                                "\"Team\":\"${InlineInfo.team}\"," +
                                "\"Line\":\"${InlineInfo.line}\"}"
        val requestBody=  RequestBody.create(MediaType.parse("application/json"), postBodyJson)
        val callUpdateQCdata=sciWebApi.UpdateQCdata(requestBody)
        try{
            val result=callUpdateQCdata.execute()
            return if (result.body()==null){
                "UpdateQCdata error:${result.errorBody()!!.string()}"
            }else {
                // A body whose result is below 1 counts as a rejected update, and its value is
                // shown as the reason.
                if (result.body()!!.result<1)
                    "UpdateQCdata error:${result.body()!!.value}"
                else
                    "OK"
            }
        }catch (e: Exception) {
            return "UpdateQCdata error:" + e.message
        }
    }
    //Get LineMapping
    fun GetLineMapping(): Call<LineMapping> {

        // The InlineInfo values are read now, when the Call is created, not when it is executed.
        return sciWebApi.GetLineMapping(InlineInfo.styleUkey,
                                        InlineInfo.location,
                                        InlineInfo.factory,
                                        InlineInfo.line,
                                        InlineInfo.team,
                                        InlineInfo.type,
                                        InlineInfo.ID,
                                        InlineInfo.m)
    }

    //Get LinRftData
    fun GetLineRftData(): Call<LineRftData> {

        // Same as GetLineMapping, with its own argument order taken from InlineInfo.
        return sciWebApi.GetLineRftData(InlineInfo.styleUkey,
                                        InlineInfo.type,
                                        InlineInfo.line,
                                        InlineInfo.location,
                                        InlineInfo.team,
                                        InlineInfo.m)
    }

    //Get LineUsers
    fun GetLineUsers(): String {
        try {
            // Retrofit gives a null body on a non-success status, which the next branch turns into
            // the error-body text.
            val resultAPI = sciWebApi.GetLineUsers(InlineInfo.factory).execute()
            return if (resultAPI.body() == null) {
                "Get LineUser Error:${resultAPI.errorBody()!!.string()}"
            } else {
                // The list is copied into a new ArrayList, and the factory it was loaded for is
                // recorded beside it.
                LineUser.lineUserList = java.util.ArrayList<LineUser.ResultBean>(resultAPI.body()!!.result!!)
                LineUser.factory = InlineInfo.factory
                "OK"
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return "Get LineUser Error (" + e.message + ")"
        }
    }

    //get operation
    fun GetOperation(): String {
        try {
            val MDivisionID=InlineInfo.m
            // Operations are fetched for the InlineInfo.m value.
            val resultAPI = sciWebApi.GetOperation(MDivisionID).execute()
            return if (resultAPI.body() == null) { "Get Operation Error:${resultAPI.errorBody()!!.string()}" } else {
                // in English the local name is replaced by the name
                resultAPI.body()!!.result!!.forEach {
                    if (InlineInfo.language.equals("English")) it.localName = it.name
                }
                // The beans are modified in place before being stored, so the shared list already
                // holds the display names.
                Operation.operationList = java.util.ArrayList<Operation.ResultBean>(resultAPI.body()!!.result!!);"OK" }
        } catch (e: Exception) {
            e.printStackTrace()
            return "Get Operation Error (" + e.message + ")"
        }
    }

    //update op
    fun UpdateOP(ID:String,params: RequestBody): Call<EntityResult> {
        // These wrappers pass their arguments straight to the interface and return an unexecuted
        // Call.
        return sciWebApi.UpdateOP(ID,params)
    }

    //reject
    fun RejectSubmit(ID:String,params: RequestBody): Call<EntityResult> {
        return sciWebApi.RejectSubmit(ID,params)
    }

    //pass
    fun UpdatePass(ID:String,params: RequestBody): Call<EntityResult> {
        return sciWebApi.UpdatePass(ID,params)
    }

    //improve
    fun UpdateImprove(ID:String,UserID:String): Call<EntityResult> {
        return sciWebApi.UpdateImprove(ID,UserID)
    }

    //get rft
    fun GetRFT(ID:String,M:String): Call<EntityRFT> {
        // The current InlineInfo.language is added to the request alongside ID and M.
        return sciWebApi.GetRFT(ID,M,InlineInfo.language)
    }

    //get summary rft
    fun GetSummaryRFT(ID:String,M:String): Call<EntitySummaryRFT> {
        // Same as GetRFT, for the summary endpoint.
        return sciWebApi.GetSummaryRFT(ID,M,InlineInfo.language)
    }

    //rft_Junk
    fun RFT_Junk(ID:String,InlineID:String,UserID:String,M:String):Call<EntityResult>{
        return sciWebApi.RFT_Junk(ID,InlineID,UserID,M)
    }

    //ClearStation
    fun ClearStation(ID:String,UserID:String): Call<EntityResult> {
        // The caller supplies ID and UserID directly; nothing is read from InlineInfo here.
        return sciWebApi.ClearStation(ID,UserID)
    }

    //Get Defect data
    fun GetDefectData(): String {
        val call=sciWebApi.GetDefectData()
        try {
            val result=call.execute()
            return if ( result.body()==null) {
                "Get DefectData Error ("+ result.errorBody()!!.string()+")"
            }else{
                // For any language other than English, description is overwritten with
                // localDescription on both lists before they are stored.
                if (InlineInfo.language != "English"){
                    result.body()!!.DtDefectCode!!.forEach {
                        it.description = it.localDescription
                    }
                    result.body()!!.DtDefectType!!.forEach {
                        it.description = it.localDescription
                    }
                }
                // Both lists are stored as returned by the body, after the description swap above.
                EntityDefect.defectCodeList = result.body()!!.DtDefectCode
                EntityDefect.defectTypeList = result.body()!!.DtDefectType
                "OK"
            }
        }catch (e: Exception) {
            return "Get DefectData Error ("+ e.message + ")"
        }
    }

    fun GetLine(FactoryID:String):String{
        val call= sciWebApi.GetLine(FactoryID)
        try {
            val result=call.execute()
            return if ( result.body()==null) {
                "Get DefectData Error ("+ result.errorBody()!!.string()+")"
            }else{
                // Only each line's ID is kept; EntityLine.lineList replaces any earlier list.
                val lines=result.body()!!.result!!
                val lineIDs = lines.map { it.ID }
                EntityLine.lineList = java.util.ArrayList<String>(lineIDs)
                "OK"
            }
        }catch (e: Exception) {
            return "Get DefectData Error ("+ e.message + ")"
        }
    }

    fun GetQuery():Call<EntityQueryData> {
        val MDivisionID=InlineInfo.m
        // Style, team, line, InlineInfo.m and language are read at creation time; the caller runs
        // the returned Call.
        return sciWebApi.GetQuery(InlineInfo.styleUkey,InlineInfo.team,InlineInfo.line,MDivisionID,InlineInfo.language)
    }

    //endregion
}
