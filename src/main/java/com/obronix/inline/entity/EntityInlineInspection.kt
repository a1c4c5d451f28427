/*
 * Builds an inline inspection record whose constructors fill its string fields, and ToJson
 * serialises the whole object through the shared MyGson.gson instance.
 */
package com.obronix.inline.entity

import com.obronix.inline.utility.MyGson

class EntityInlineInspection {
    /**
     * Delegates to the ten-argument constructor, then sets the pass and reject WIP values; with
     * the shorter form these stay empty strings.
     */
    constructor(StyleUkey: String, FactoryID: String ,Location:String,Team: String, Line: String, No: String, Operation: String, SewerID: String, UserID: String,Shift:String,PassWIP: String,RejectWIP: String) : this(StyleUkey, FactoryID,Location,Team, Line, No,Operation,SewerID, UserID,Shift){
        this.PassWIP = PassWIP
        this.RejectWIP = RejectWIP
    }
    constructor(StyleUkey: String, FactoryID: String,Location:String,Team: String, Line: String, No: String, Operation: String, SewerID: String, UserID: String,Shift:String){
        this.StyleUkey = StyleUkey
        this.FactoryID = FactoryID
        this.Location = Location
        this.Team = Team
        this.Line = Line
        this.No = No
        this.Operation = Operation
        this.SewerID = SewerID
        this.UserID = UserID
        this.Shift = Shift
    }

    /**
     * No field has SerializedName, so the JSON keys follow the property names unless MyGson's
     * configuration renames them.
     */
    fun ToJson():String{
        return MyGson.gson.toJson(this)
    }

    /**
     * These initialisers run before any constructor body, so the constructor arguments replace the
     * defaults.
     */
    var StyleUkey: String = ""
    var FactoryID: String = ""
    var Location: String = ""
    var Team: String = ""
    var Line: String = ""
    var No: String = ""
    var Operation: String = ""
    var SewerID: String = ""
    var UserID: String = ""
    var Shift: String = ""
    var PassWIP = ""
    var RejectWIP = ""
}
