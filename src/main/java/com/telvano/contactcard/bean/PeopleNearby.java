package com.telvano.contactcard.bean;

import java.util.List;

/**
 * Reply of the exchange server about the people taking part in an exchange: a status (0 = the
 * whole list, 1 = one joined, 2 = one left) and the users concerned.
 */
public class PeopleNearby {
    private int status;
    private List<UserInfo> users;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<UserInfo> getUsers() {
        return users;
    }

    public void setUsers(List<UserInfo> users) {
        this.users = users;
    }
}
