/*
 * Holds one game's rate table: a name and one rate string per bet kind, set only through the
 * constructor.
 */
package com.zenvavik.kubertime.model;

public class RatesModel {

    private String id,game_name,singlepatti_rate,doublepatti_rate,teenpatti_rate,jodi_rate,single_rate;

    /**
     * All parameters are strings and are assigned by position, so swapping two rates compiles but
     * stores them under the wrong kind.
     */
    public RatesModel(String id,String game_name, String singlepatti_rate, String doublepatti_rate,
                      String teenpatti_rate, String jodi_rate, String single_rate) {
        this.id=id;
        this.game_name = game_name;
        this.singlepatti_rate = singlepatti_rate;
        this.doublepatti_rate = doublepatti_rate;
        this.teenpatti_rate = teenpatti_rate;
        this.jodi_rate = jodi_rate;
        this.single_rate = single_rate;
    }

    public String getGame_name() {
        return game_name;
    }

    public String getSinglepatti_rate() {
        return singlepatti_rate;
    }

    public String getDoublepatti_rate() {
        return doublepatti_rate;
    }

    public String getJodi_rate() {
        return jodi_rate;
    }

    public String getSingle_rate() {
        return single_rate;
    }

}
