// Stand-in of the play SDK's camera classes (com.mm.Api): a device-playback camera. The stand-in
// PlayWindow does not play records; it answers such a camera with an "unsupported" result.
package com.mm.Api;

public class DirectPBCamera extends DirectBaseCamera {
}
