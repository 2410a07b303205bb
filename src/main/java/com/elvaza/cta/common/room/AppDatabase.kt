/*
 * Room database base class whose only shown member exposes the AppDao for queries.
 */
package com.elvaza.cta.common.room

import androidx.room.RoomDatabase

import data.AppDao

abstract class AppDatabase : RoomDatabase() {
    abstract val dao: AppDao
}
