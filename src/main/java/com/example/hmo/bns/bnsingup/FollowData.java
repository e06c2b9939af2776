/*
 * Holds one picker row: its kind plus either a Topic or a City. The constructor used decides which
 * one is set, and the other stays null. A row built with only a type, such as HEADER, carries
 * neither, and the type is never checked against the object passed.
 */
package com.example.hmo.bns.bnsingup;

import com.example.hmo.bns.models.City;
import com.example.hmo.bns.models.Topic;

/** One row of the follow picker: a topic, a city or the city header. */
public class FollowData {

    private final FollowType followType;
    private Topic topic;
    private City city;

    public FollowData(FollowType followType) {
        this.followType = followType;
    }

    public FollowData(Topic topic, FollowType followType) {
        this.topic = topic;
        this.followType = followType;
    }

    public FollowData(City city, FollowType followType) {
        this.city = city;
        this.followType = followType;
    }

    public FollowType getFollowType() { return followType; }
    public Topic getTopic() { return topic; }
    public City getCity() { return city; }
}
