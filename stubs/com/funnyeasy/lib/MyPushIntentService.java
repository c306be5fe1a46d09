package com.funnyeasy.lib;

/** Stand-in for the ad library's push receiver, which the push stand-in never starts. */
public class MyPushIntentService {
}
