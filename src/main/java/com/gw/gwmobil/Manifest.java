package com.gw.gwmobil;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        /**
         * This permission name is generated from the app's manifest.
         */
        public static final String MAPS_RECEIVE="com.gw.gwmobil.permission.MAPS_RECEIVE";
    }
}
