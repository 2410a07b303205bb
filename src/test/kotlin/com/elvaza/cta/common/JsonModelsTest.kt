/*
 * Runs sample feed and favorites JSON through Moshi instances from AppModule.moshi, each built for
 * one timestamp pattern. The tests check the mappings a maintainer could break: short feed keys
 * onto readable properties, timestamps onto ZonedDateTime, and a lone object where a list is
 * expected. Each test reads the nested root object the response class exposes, then its list,
 * using !! because fromJson and the lists are nullable.
 */
package com.elvaza.cta.common

import com.elvaza.cta.common.favorites.model.Favorite
import com.elvaza.cta.common.favorites.model.Group
import com.elvaza.cta.common.retrofit.alerts.AlertsResponse
import com.elvaza.cta.common.retrofit.bus.BusTrackerPatternsResponse
import com.elvaza.cta.common.retrofit.bus.BusTrackerPredictionsResponse
import com.elvaza.cta.common.retrofit.bus.BusTrackerVehiclesResponse
import com.elvaza.cta.common.retrofit.train.TrainTrackerArrivalsResponse
import com.elvaza.cta.common.retrofit.train.TrainTrackerFollowResponse
import com.elvaza.cta.common.retrofit.train.TrainTrackerPositionsResponse
import com.squareup.moshi.JsonDataException
import data.AppModule
import java.time.ZoneId
import java.time.ZonedDateTime
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * The feeds' and the favorites' JSON models, read with the adapters the services register.
 * Samples carry fields the models lack ("typ", "pdist", "AlertId"), which are skipped.
 */
class JsonModelsTest {
    /**
     * The bus feeds write times to the minute with no seconds, while the train and alerts feeds
     * use the ISO-like pattern with seconds.
     */
    private val bus = AppModule.moshi("yyyyMMdd HH:mm")
    private val train = AppModule.moshi("yyyy-MM-dd'T'HH:mm:ss")
    /**
     * ZonedDateTime.equals compares the zone too. The asserted times therefore prove that the
     * adapters attach this region zone, not just a matching offset, to feed times that carry none.
     */
    private val chicago = ZoneId.of("America/Chicago")

    /**
     * Reused by aMissingRequiredFieldFails, which cuts its "vid" entry out.
     */
    private val prediction = """{"tmstmp":"20240506 12:00","typ":"A","stpnm":"Clark & Lake","stpid":"1901",
        "vid":"1570","rt":"22","rtdir":"North Bound","des":"Clark & Fullerton","prdtm":"20240506 12:04","dly":false}"""
    private val eta = """{"staId":"40380","stpId":"30760","staNm":"Clark/Lake","rn":"211","rt":"Brn",
        "destNm":"Kimball","trDr":"1","prdt":"2024-05-06T12:00:00","arrT":"2024-05-06T12:03:00","isApp":"0",
        "isSch":"0","isDly":"0","isFlt":"0","flags":null}"""

    @Test
    fun busFeedsRead() {
        val predictions = bus.adapter(BusTrackerPredictionsResponse::class.java)
            .fromJson("""{"bustime-response":{"prd":[$prediction]}}""")!!.root.predictions!!
        // prdtm 12:04 becomes predictedTime at 12:04 in the Chicago zone.
        assertEquals(ZonedDateTime.of(2024, 5, 6, 12, 4, 0, 0, chicago), predictions.single().predictedTime)
        val vehicle = bus.adapter(BusTrackerVehiclesResponse::class.java).fromJson(
            """{"bustime-response":{"vehicle":[{"vid":"1570","lat":41.88,"lon":-87.63,"hdg":358,"pid":"5000",
            "rt":"22","des":"Clark & Fullerton","pdist":4159}]}}"""
        )!!.root.vehicles!!.single()
        assertEquals(358, vehicle.heading)
        val pattern = bus.adapter(BusTrackerPatternsResponse::class.java).fromJson(
            """{"bustime-response":{"ptr":[{"pid":"5000","ln":19147.0,"rtdir":"North Bound","pt":[
            {"seq":1,"lat":41.87,"lon":-87.63,"typ":"S","stpid":"1900","stpnm":"Clark & Harrison","pdist":0},
            {"seq":2,"lat":41.88,"lon":-87.63,"typ":"W","pdist":90}]}]}}"""
        )!!.root.patterns!!.single()
        // The waypoint (typ W) has no stpnm, so stopName is nullable and reads as null.
        assertEquals(listOf("Clark & Harrison", null), pattern.points.map { it.stopName })
    }

    @Test
    fun trainFeedsReadAndOneTrainIsAList() {
        val arrivals = train.adapter(TrainTrackerArrivalsResponse::class.java)
            .fromJson("""{"ctatt":{"tmst":"2024-05-06T12:00:00","errCd":0,"errNm":null,"eta":[$eta]}}""")!!
        // arrivalTime holds arrT, 12:03, not prdt, 12:00.
        assertEquals(ZonedDateTime.of(2024, 5, 6, 12, 3, 0, 0, chicago), arrivals.root.etas!!.single().arrivalTime)
        // The error reply has no eta list. It still parses, and errNm surfaces as errorMessage.
        val follow = train.adapter(TrainTrackerFollowResponse::class.java)
            .fromJson("""{"ctatt":{"tmst":"2024-05-06T12:00:00","errCd":501,"errNm":"Invalid run number: 9"}}""")!!
        assertEquals("Invalid run number: 9", follow.root.errorMessage)
        // Here "train" is a single object rather than an array, yet positions reads as a
        // one-element list.
        val positions = train.adapter(TrainTrackerPositionsResponse::class.java).fromJson(
            """{"ctatt":{"tmst":"2024-05-06T12:00:00","errCd":0,"route":[{"@name":"red","train":
            {"rn":"112","destNm":"Howard","lat":41.87,"lon":-87.62,"heading":359,"staNm":"Lake"}}]}}"""
        )!!
        assertEquals("112", positions.root.routes!!.single().positions!!.single().runNumber)
    }

    @Test
    fun alertsReadAndOneServiceIsAList() {
        // Read with the train instance because the alerts TimeStamp uses its pattern.
        val alert = train.adapter(AlertsResponse::class.java).fromJson(
            """{"CTAAlerts":{"TimeStamp":"2024-05-06T12:00:00","ErrorCode":0,"Alert":[{"AlertId":"1",
            "Headline":"Reroute","ShortDescription":"Buses reroute.","FullDescription":{"#cdata-section":"Buses reroute."},
            "SeverityScore":25,"AlertURL":{"#cdata-section":"http://example.invalid/1"},
            "ImpactedService":{"Service":{"ServiceType":"B","ServiceName":"Clark","ServiceId":"22"}}}]}}"""
        )!!.root.alerts!!.single()
        // ImpactedService holds one Service object, read as a one-element services list.
        assertEquals("22", alert.impactedService.services.single().id)
    }

    @Test
    fun groupsReadWithTheirFavorites() {
        val id = UUID.randomUUID()
        // A group has no timestamp, so the bus instance serves. The id is read from a UUID string.
        val group = bus.adapter(Group::class.java).fromJson(
            """{"id":"$id","name":"Home","favorites":[{"data":{"route":"Red","direction":"North Bound",
            "trainDirection":"1","stopId":"40900","stopName":"Howard"}}]}"""
        )!!
        // The whole parsed tree is compared with equals against one built by hand, so a field read
        // into the wrong slot fails here.
        assertEquals(Group(id, "Home", listOf(Favorite(Favorite.Data("Red", "North Bound", "1", "40900", "Howard")))), group)
    }

    @Test(expected = JsonDataException::class)
    fun aMissingRequiredFieldFails() {
        // Dropping vid from an otherwise valid prediction must throw, so vid is required.
        bus.adapter(BusTrackerPredictionsResponse::class.java)
            .fromJson("""{"bustime-response":{"prd":[${prediction.replace("\"vid\":\"1570\",", "")}]}}""")
    }
}
