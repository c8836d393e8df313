package com.obbefen.mv510.activity;

/**
 * PLACEHOLDER, built only while src/main/java/.../activity/RealTimeActivity.java does not exist
 * (pom.xml profile "placeholder-RealTimeActivity"): lets the base compile before the `realtime` helper's
 * real class lands. Delete this directory and the profile once it has.
 */
public class RealTimeActivity extends BaseActivity {
}
