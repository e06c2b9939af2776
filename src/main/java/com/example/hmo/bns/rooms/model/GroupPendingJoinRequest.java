/*
 * Pairs a pending join request with the user who made it; both parts are set once in the
 * constructor and only read afterwards.
 */
package com.example.hmo.bns.rooms.model;

import com.example.hmo.bns.models.User;

/** A pending request to join a room, with the user who sent it. */
public class GroupPendingJoinRequest {

    private final Request request;
    private final User user;

    public GroupPendingJoinRequest(Request request, User user) {
        this.request = request;
        this.user = user;
    }

    public Request getRequest() {
        return request;
    }

    public User getUser() {
        return user;
    }

    /**
     * The request's own data: its id, the room it asks to join and the time it was made, all fixed
     * at construction.
     */
    public static class Request {

        private final int idReq;
        private final int idGroup;
        private final long timeReq;

        public Request(int idReq, int idGroup, long timeReq) {
            this.idReq = idReq;
            this.idGroup = idGroup;
            this.timeReq = timeReq;
        }

        public int getIdReq() {
            return idReq;
        }

        public int getIdGroup() {
            return idGroup;
        }

        public long getTimeReq() {
            return timeReq;
        }
    }
}
