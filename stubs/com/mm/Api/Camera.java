// Stand-in of the play SDK's camera classes (com.mm.Api): a camera only describes what a play
// window cell should show; the stand-in PlayWindow opens it through the device SDK stand-in and
// decodes nothing.
package com.mm.Api;

/** Base type of everything a play window cell can hold. */
public abstract class Camera {
    private String name;

    /** The text the cell draws over its placeholder picture (e.g. "Recorder-Channel 1"). */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
