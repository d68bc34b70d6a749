/*
 * Groups three lists of Sound, Video and Pic objects, each starting empty and exposed directly:
 * getters return the live lists and setters replace them, so a setter given null leaves that
 * getter returning null.
 */
package com.maven.mavenflip.model;

import java.util.ArrayList;

/**
 * The media of an issue: its sounds, videos and gallery pictures.
 */
public class Media {

    private ArrayList<Sound> sounds = new ArrayList<>();
    private ArrayList<Video> videos = new ArrayList<>();
    private ArrayList<Pic> pics = new ArrayList<>();

    public ArrayList<Sound> getSounds() {
        return sounds;
    }

    public void setSounds(ArrayList<Sound> sounds) {
        this.sounds = sounds;
    }

    public ArrayList<Video> getVideos() {
        return videos;
    }

    public void setVideos(ArrayList<Video> videos) {
        this.videos = videos;
    }

    public ArrayList<Pic> getPics() {
        return pics;
    }

    public void setPics(ArrayList<Pic> pics) {
        this.pics = pics;
    }
}
