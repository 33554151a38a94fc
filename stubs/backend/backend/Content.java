/* Backend stand-in (see Backend): refer & earn, referred users, bonus, commission, notifications, statement,
 * videos and blogs. The texts and lists come from data.json "content"; a user's shares, referred users and
 * statement rows are that user's real state. */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

class Content {

    /** Referred users answered per request. */
    static final int PAGE = 10;

    static void register(final Backend backend) {
        // the contact list is sent only when the app's copy (its cdate) is not the current one, less the
        // contacts this user has already shared
        backend.on("getReferInfo", call -> {
            JSONObject refer = content(backend).getJSONObject("refer");
            JSONObject reply = new JSONObject(refer.toString()).put("worksetu", new JSONArray());
            if (!call.param("cdate").equals(refer.getString("cdate"))) {
                JSONArray contacts = refer.getJSONArray("worksetu");
                for (int i = 0; i < contacts.length(); i++) {
                    if (!shared(call.user).has(contacts.getJSONObject(i).getString("id"))) {
                        reply.getJSONArray("worksetu").put(contacts.getJSONObject(i));
                    }
                }
            }
            return reply;
        });

        backend.on("saveWorksetuShare", call -> {
            shared(call.user).put(call.param("id"), Backend.now());
            return Backend.result("1");
        });

        backend.on("getReferredUsers", call -> {
            int offset = Integer.parseInt(call.param("offset"));
            int found = 0;
            JSONArray page = new JSONArray();
            for (JSONObject user : backend.users.values()) {
                if (user.getBoolean("verified") && user.getString("referred_by").equalsIgnoreCase(call.user.getString("ownreferal"))
                        && found++ >= offset && page.length() < PAGE) {
                    page.put(new JSONObject().put("id", user.getString("id")).put("name", user.getString("name")));
                }
            }
            return Backend.result("1").put("referred_users", page);
        });

        backend.on("myBonus", call -> new JSONObject(content(backend).getJSONObject("bonus").toString()).put("result", "1"));

        backend.on("myStatement", call -> {
            JSONArray rows = call.user.getJSONArray("statements");
            JSONArray newestFirst = new JSONArray();
            for (int i = rows.length() - 1; i >= 0; i--) {
                newestFirst.put(rows.get(i));
            }
            return Backend.result("1").put("statements", newestFirst);
        });

        for (String[] list : new String[][]{{"myCommissions", "commissions"}, {"getNotifications", "notifications"},
                {"getVideos", "videos"}}) {
            backend.on(list[0], call -> Backend.result("1").put(list[1], content(backend).getJSONArray(list[1])));
        }
        // BlogActivity may be the first screen, before any login
        backend.onOpen("getBlogs", call -> Backend.result("1").put("blogs", content(backend).getJSONArray("blogs")));
    }

    static JSONObject content(Backend backend) throws Exception {
        return backend.data.getJSONObject("content");
    }

    /** The ids of the contacts the user has shared the code with, each with the time it was shared. */
    static JSONObject shared(JSONObject user) throws Exception {
        if (!user.has("worksetu_shared")) user.put("worksetu_shared", new JSONObject());
        return user.getJSONObject("worksetu_shared");
    }
}
