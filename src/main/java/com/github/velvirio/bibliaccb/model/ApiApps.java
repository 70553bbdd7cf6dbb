package com.github.velvirio.bibliaccb.model;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * What utils/Global.checkCcbApps keeps in Paper under "api_apps": the day of the last check
 * (dd-MM-yyyy, empty before the first one), the random divisor the server sent, the ids of the
 * central messages already shown and the ids of the companion apps the server lists.
 */
public class ApiApps {

    private String dateLastCheck = "";
    private int random;
    private List<Integer> messagesIds = new ArrayList<>();
    private List<Integer> availableAppsIds = new ArrayList<>();

    public ApiApps() {
    }

    public String getDateLastCheck() {
        return dateLastCheck;
    }

    /**
     * Stamps today, in the dd-MM-yyyy form that checkCcbApps parses back.
     */
    public void updateDateLastCheck() {
        this.dateLastCheck = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
    }

    public int getRandom() {
        return random;
    }

    public void setRandom(int random) {
        this.random = random;
    }

    public List<Integer> getMessagesIds() {
        return messagesIds;
    }

    public void setMessagesIds(List<Integer> messagesIds) {
        this.messagesIds = messagesIds;
    }

    public List<Integer> getAvailableAppsIds() {
        return availableAppsIds;
    }

    public void setAvailableAppsIds(List<Integer> availableAppsIds) {
        this.availableAppsIds = availableAppsIds;
    }
}
