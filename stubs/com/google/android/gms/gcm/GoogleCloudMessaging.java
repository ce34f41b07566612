// Push stand-in (play-services-gcm is not served): the token scope used for push messages.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {

    public static final String INSTANCE_ID_SCOPE = "GCM";
}
