// Stand-in for the PlayHaven ad service: a reward unlocked by a content unit (quantity as text).
package com.playhaven.src.publishersdk.content;

public class PHReward {
    public String name;
    public String quantity;
}
