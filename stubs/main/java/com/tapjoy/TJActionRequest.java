// Stand-in for Tapjoy's action request: handed on with a purchase or reward request of placement
// content (see TJPlacement.requestPurchase and requestReward). The app reads nothing from it.
package com.tapjoy;

public class TJActionRequest {
}
