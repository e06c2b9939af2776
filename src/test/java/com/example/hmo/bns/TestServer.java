package com.example.hmo.bns;

import com.example.hmo.bns.commons.ApiClient;

import server.Server;

/** Starts the server stand-in in-process on a free loopback port and points the app at it. */
public class TestServer {

    public static Server start() throws Exception {
        Server server = Server.fromFile(Server.dataFile());
        ApiClient.baseUrl = "http://127.0.0.1:" + server.start(0) + "/api/";
        return server;
    }
}
