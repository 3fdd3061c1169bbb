// Stand-in for the Arena SDK (see BDArenaConnector): an error in an answer.
package com.calrolin.bdarenaconnector.exception;

public class BDArenaError extends Exception {

    public BDArenaError(String message) {
        super(message);
    }
}
