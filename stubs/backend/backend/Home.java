/* Backend stand-in (see Backend): which screen Splash opens, and Home's data. */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves getSplashData and getHomeData to signed-out callers too, so their balances read "0".
 * getHomeData sends numbers and slider only when the request asks for them with "1".
 */
class Home {

    static void register(final Backend backend) {
        backend.onOpen("getSplashData", call ->
                Backend.result("1").put("open_screen", backend.data.getJSONObject("splash").getString("open_screen")));

        backend.onOpen("getHomeData", call -> {
            JSONObject data = backend.data;
            JSONObject reply = Backend.result("1");
            if (call.param("getNumber").equals("1")) {
                JSONArray numbers = new JSONArray();
                JSONArray given = data.getJSONArray("numbers");
                for (int i = 0; i < given.length(); i++) {
                    numbers.put(new JSONObject().put("id", String.valueOf(i + 1)).put("number", given.getString(i)));
                }
                reply.put("numbers", numbers);
            }
            Backend.balances(reply, call.user);

            JSONArray results = new JSONArray();
            JSONArray oldResults = new JSONArray();
            JSONArray games = data.getJSONArray("games");
            for (int i = 0; i < games.length(); i++) {
                JSONObject game = games.getJSONObject(i);
                JSONObject result = new JSONObject(game.getJSONObject("result").toString());
                for (String key : new String[]{"game_name", "start_time", "end_time", "draw_time", "show_result"}) {
                    result.put(key, game.getString(key));
                }
                results.put(result);
                oldResults.put(game.getJSONObject("old_result"));
            }
            reply.put("results", results);
            reply.put("old_results", oldResults);

            JSONObject texts = data.getJSONObject("texts");
            reply.put("home_text", new JSONObject().put("contact_no", texts.getString("contact_no"))
                    .put("text", texts.getString("home_text")));
            reply.put("slider", call.param("getSlider").equals("1") ? data.getJSONArray("slider") : new JSONArray());
            reply.put("popup", data.getJSONArray("popup"));
            return reply;
        });
    }
}
