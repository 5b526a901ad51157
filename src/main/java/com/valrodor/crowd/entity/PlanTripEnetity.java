/*
 * Holds one server reply: a result code, a message, a cookie name/token pair, a list of trips and
 * a list of sites. Every field is public and also has a getter/setter pair, so field access and
 * the bean accessors read and write the same state. The three nested types are inner (non-static)
 * classes. Each of their instances therefore carries a hidden reference to an enclosing
 * PlanTripEnetity, and code outside the class must create them as outer.new cookieData().
 * Serializing a nested instance also writes out that enclosing object.
 */
package com.valrodor.crowd.entity;

import java.io.Serializable;
import java.util.List;

public class PlanTripEnetity implements Serializable {

    public int result;
    public cookieData cookie;
    public String msg;
    public List<myPlant> trips;
    public List<mySiteNs> siteNs;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public cookieData getCookie() {
        return cookie;
    }

    public void setCookie(cookieData cookie) {
        this.cookie = cookie;
    }

    public List<myPlant> getTrips() {
        return trips;
    }

    public void setTrips(List<myPlant> trips) {
        this.trips = trips;
    }

    public List<mySiteNs> getSiteNs() {
        return siteNs;
    }

    public void setSiteNs(List<mySiteNs> siteNs) {
        this.siteNs = siteNs;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Name/token pair kept as plain strings. The name is part of the pair, not just a label.
     * toString prints both values, for example cookieData{name='a', token='b'}.
     */
    public class cookieData implements Serializable {
        public String name;
        public String token;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        @Override
        public String toString() {
            return "cookieData{" +
                    "name='" + name + '\'' +
                    ", token='" + token + '\'' +
                    '}';
        }
    }
    /**
     * One trip: flight, sending site, receiving site and time, all stored as raw strings with no
     * parsing or validation.
     */
    public class myPlant implements Serializable
    {
        public String flight;
        public String site_send;
        public String site_receive;
        public String time;

        public String getFlight() {
            return flight;
        }

        public void setFlight(String flight) {
            this.flight = flight;
        }

        public String getSite_send() {
            return site_send;
        }

        public void setSite_send(String site_send) {
            this.site_send = site_send;
        }

        public String getSite_receive() {
            return site_receive;
        }

        public void setSite_receive(String site_receive) {
            this.site_receive = site_receive;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }
    }


    /**
     * A site's id and name. The id stays a String, so it is passed on exactly as received.
     */
    public class mySiteNs implements Serializable
    {
        public String id;
        public String name;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
