package com.elvaza.cta.feature.nearby

import android.location.Geocoder

import ba.a_2
import ba.s_2

import base.BaseViewModel

import com.google.android.gms.internal.ads.zk1

import data.Repository

import kotlinx.coroutines.flow.map

import t9.b_2

class NearbyViewModel(
    val geocoder: Geocoder,
    val locationClient: b_2,
    val repository: Repository,
) : BaseViewModel() {

    val retryTrigger = zk1.a(null as Boolean?)
    val isRefreshing = zk1.a(false)

    var subscription: a_2? = null

    val nearbyStops = retryTrigger
        .map { it ?: false }
        .map { repository.nearbyStops(locationClient, geocoder, isRefreshing) }
        .state(null)

    val nearbyRoutes = retryTrigger
        .map { it ?: false }
        .map { repository.nearbyRoutes(locationClient, geocoder, isRefreshing) }
        .state(listOf())

    override fun onCleared() {
        val source = subscription
        if (source != null) {
            // Completes the token's task unless it has already completed
            val task = source.a.K as s_2
            var completed = false
            synchronized(task.a) {
                if (!task.c) {
                    task.c = true
                    task.e = null
                    completed = true
                }
            }
            if (completed) {
                task.b.k(task)
            }
        }
        // Cleared afterwards so a later onCleared finds nothing to complete.
        subscription = null
    }
}
