package com.zenvavik.kubertime.model;

/**
 * Holds one game of the old records list: the row id, the game id and its name.
 */
public class RecordGameModel {

    private String id,game_id,game_name;

    /**
     * id is this row's id and game_id the game's. Both are strings, so keep them apart by
     * position.
     */
    public RecordGameModel(String id, String game_id, String game_name) {
        this.id = id;
        this.game_id = game_id;
        this.game_name = game_name;
    }

    public String getGame_name() {
        return game_name;
    }

    public String getGame_id() {
        return game_id;
    }

}
