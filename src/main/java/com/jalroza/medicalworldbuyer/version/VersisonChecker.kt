/*
 * Keeps one mutable top-level version string that any code can reassign.
 */
package com.jalroza.medicalworldbuyer.version

/**
 * Starts empty until some code assigns it.
 */
var playStoreVersion:String =""
