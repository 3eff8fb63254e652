// Stand-in of the play window component (com.mm.uc): the toolbar flash modes of a cell.
package com.mm.uc;

public interface IWindowComponent {
    enum FlashMode {
        Normal
    }
}
