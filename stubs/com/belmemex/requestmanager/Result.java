// Replacement for the maker's requestmanager library (not served): a server answer that says
// whether it succeeded.
package com.belmemex.requestmanager;

public interface Result {

    boolean isSuccess();
}
