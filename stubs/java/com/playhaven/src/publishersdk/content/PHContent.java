// Stand-in for the PlayHaven ad service: a content unit. The stand-in never has any.
package com.playhaven.src.publishersdk.content;

public class PHContent {
}
