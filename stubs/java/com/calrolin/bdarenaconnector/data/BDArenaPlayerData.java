// Stand-in for the Arena SDK (see BDArenaConnector): a signed-in player, which this stand-in never has.
package com.calrolin.bdarenaconnector.data;

public class BDArenaPlayerData {
}
