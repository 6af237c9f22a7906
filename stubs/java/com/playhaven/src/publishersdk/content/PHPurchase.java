// Stand-in for the PlayHaven ad service: a purchase offered by a content unit. The stand-in never
// makes one.
package com.playhaven.src.publishersdk.content;

public class PHPurchase {
}
