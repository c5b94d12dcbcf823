package com.ralvetix.landelor.testutil;

import android.content.Context;

import com.ralvetix.landelor.standin.GameServer;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/** Starts the stand-in game server for a test and points the app at it. */
public final class TestServer {
    private TestServer() {
    }

    /** Starts on a free port and writes landelor_prefs/server_url; stop it in @After. */
    public static GameServer start() {
        GameServer server = GameServer.start(0);
        RuntimeEnvironment.getApplication().getSharedPreferences("landelor_prefs", Context.MODE_PRIVATE)
                .edit().putString("server_url", server.url()).commit();
        return server;
    }

    /**
     * Logs a seeded user in through POST /api/login (password = name + "123") and stores the
     * session the way the app does (landelor_account: token, username, role, email).
     */
    public static String loginAs(GameServer server, String username) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/api/login").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream os = c.getOutputStream()) {
            os.write(new JSONObject().put("email", username).put("password", username + "123").toString().getBytes("UTF-8"));
        }
        JSONObject r = new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
        RuntimeEnvironment.getApplication().getSharedPreferences("landelor_account", Context.MODE_PRIVATE).edit()
                .putString("token", r.getString("token")).putString("username", r.getString("username"))
                .putString("role", r.getString("role")).putString("email", r.getString("email")).commit();
        return r.getString("token");
    }
}
