/*
 * Defines lifecycle hooks that an SDK wrapper can receive from the host activity. Every method is
 * an empty default, so implementers override only what they need, as ApplicationUtil and
 * FireBaseUtil do with init and permission results.
 */
package com.game.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public interface SDKInterface {
    default void init(Activity activity){
    }
    default void onResume(){
    }
    default void onPause(){
    }
    default void onDestroy(){
    }
    default void onBackPressed(){
    }
    default void onConfigurationChanged(Configuration newConfig){
    }
    default void onRestart(){
    }
    default void onStart(){
    }
    default void onStop(){
    }
    default void onActivityResult(int requestCode, int resultCode, Intent data){
    }
    default void onNewIntent(Intent intent){
    }
    default void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
    }
    default void onRestoreInstanceState(Bundle savedInstanceState){
    }
    default void onLowMemory() {

    }
    default void onSaveInstanceState(Bundle outState){

    }
}
