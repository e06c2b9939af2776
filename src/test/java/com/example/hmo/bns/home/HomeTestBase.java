package com.example.hmo.bns.home;

import static com.example.hmo.bns.Waits.waitUntil;

import android.app.Application;

import com.example.hmo.bns.TestServer;
import com.example.hmo.bns.models.User;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;


import server.Server;

/** The server stand-in for each test, and waiting for the screens' background tasks. */
abstract class HomeTestBase {

    Application app;
    Server server;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = TestServer.start();
        // the signed-in session outlives a test (static): start each test signed out
        User.logout(app);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Signs in user 1 of data.json (Sara). */
    void signIn() {
        User user = new User();
        user.setId("1");
        user.setName("Sara");
        user.setPrivatekey("k-sara-0001");
        User.updateUserAccount(user, app);
    }

    void put(String list, String json) throws Exception {
        server.list(list).put(new JSONObject(json));
    }

    /** Runs the main looper until done holds (background tasks post their results there). */}
