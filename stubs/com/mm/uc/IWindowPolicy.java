// Stand-in of the play window component (com.mm.uc): the app's window policy, a marker the stand-in
// PlayWindow keeps (its drag and swap rules are built in).
package com.mm.uc;

public interface IWindowPolicy {
}
