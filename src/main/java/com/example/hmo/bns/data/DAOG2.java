package com.example.hmo.bns.data;

import com.example.hmo.bns.commons.ApiClient;
import com.example.hmo.bns.commons.NotConnectedException;

import org.json.JSONObject;

/** The app's calls to its server (commons.ApiClient carries them). */
public class DAOG2 {
}
