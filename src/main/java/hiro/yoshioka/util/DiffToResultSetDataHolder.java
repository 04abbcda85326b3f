/*
 * Marks cell differences on StringRecordDataHolder rows by setting DifferenceStringData pairs, in
 * one of two modes chosen by which diffConfigure ran last. diff must follow a configure call,
 * since it reads the targets and casts their pairs. In single-holder mode each row's Operation
 * column sets the kind on column 3, and U rows are compared with the following row. In two-holder
 * mode, rows whose key columns agree are compared column by column, and each differing cell stores
 * the other side's value.
 */
package hiro.yoshioka.util;

import hiro.yoshioka.sdh.StringRecordDataHolder;
import hiro.yoshioka.sdh.pair.DifferenceStringData;
import hiro.yoshioka.sdh.pair.FlashStringData;

/**
 * ResultSetDataHolderにキーの差分を付加する. [左ベースの差分] 設定1) - 1つのResultSetDataHolderだけセットする. [左右ベースの差分] 設定1) -
 * Keyと比較するDataHolderをそれぞれ右・左にセットする. 設定2) - 全要素を不一致(1)で初期化し, キーが一致した行の差分を付加する.
 * 
 */
public class DiffToResultSetDataHolder {
    /**
     * Column indexes into each row; only read in two-holder mode.
     */
    int[] fDifferenceKeys; // 行を対応付けるキー列
    StringRecordDataHolder fLeftTarget;
    StringRecordDataHolder fRightTarget;

    /**
     * 左ベースの差分の設定.
     * 
     * @param target
     */
    public void diffConfigure(StringRecordDataHolder target) {
        this.fLeftTarget = target;
        this.fRightTarget = null;
        // Every cell starts at kind 0, so its toString is empty until diff marks it.
        fLeftTarget.setPairAll(new FlashStringData(0));
    }

    /**
     * 左右ベースの差分の設定. matchKeysの列で左右の行を対応付ける.
     */
    public void diffConfigure(StringRecordDataHolder targetLeft, StringRecordDataHolder targetRight, int[] matchKeys) {
        this.fRightTarget = targetRight;
        this.fLeftTarget = targetLeft;
        this.fDifferenceKeys = matchKeys;
        // Both sides start at kind 1, so rows that no key match reaches keep that kind; matched
        // rows are reset cell by cell.
        fLeftTarget.setPairAll(new DifferenceStringData(1));
        fRightTarget.setPairAll(new DifferenceStringData(1));
    }

    /**
     * 隣り合う2行(R列が連番の場合のみ)の値を比較して差分を付加する.
     */
    private void diffEach(final int row1, final int row2) {
        try {
            // R values 7 and 8 go on to the comparison; 7 and 9 return with nothing marked.
            int r1 = this.fLeftTarget.getIntData(row1, "R");
            int r2 = this.fLeftTarget.getIntData(row2, "R");
            if (r1 + 1 != r2) {
                return;
            }
        } catch (RuntimeException e) {
            return; // Rのフィールドなし
        }

        // 5列目以降を比較する
        String[] keys = this.fLeftTarget.getKey();
        for (int i = 5; i < keys.length; i++) {
            // Both rows get kind 3 with each other's value, so if column 6 holds A in the first
            // row and B in the second, the first row prints [B] and the second [A].
            if (!Util.matchCanNull(this.fLeftTarget.getRow(row1)[i], this.fLeftTarget.getRow(row2)[i])) {
                ((DifferenceStringData) this.fLeftTarget.getPair(row1, i)).changeKind(this.fLeftTarget.getRow(row2)[i],
                        3);
                // 左右の差分を保存する
                ((DifferenceStringData) this.fLeftTarget.getPair(row2, i)).changeKind(this.fLeftTarget.getRow(row1)[i],
                        3);
            }
        }
    }

    /**
     * <b>1つのResultSetDataHolderだけセット時:</b><br>
     * Operation列(I/U/D)に応じて差分の種類を付加する<br>
     * Uの行はdiffEachにより次の行と比較する<br>
     * <b>データ2つをセット時:</b><br>
     * 左データから右データの検索を行う.<br>
     */
    public void diff() {
        // The mode depends on fRightTarget, which the single-holder configure clears.
        if (this.fRightTarget == null) {
            for (int i = 0; i < this.fLeftTarget.getRowCount(); i++) {
                String operation = this.fLeftTarget.getStringData(i, "Operation");
                if ("I".equals(operation)) {
                    ((DifferenceStringData) this.fLeftTarget.getPair(i, 3)).changeKind(1);
                } else if ("U".equals(operation)) {
                    ((DifferenceStringData) this.fLeftTarget.getPair(i, 3)).changeKind(3);
                    if (i + 1 < this.fLeftTarget.getRowCount()) { // 最終行でなければ次の行と比較する
                        // diffEach itself checks that the next row's R is one higher before
                        // comparing anything.
                        diffEach(i, i + 1);
                    }
                } else if ("D".equals(operation)) {
                    ((DifferenceStringData) this.fLeftTarget.getPair(i, 3)).changeKind(2);//for Delete
                } else {
                    System.out.println("bagu???????????? [" + operation + "]");
                }
            }
        } else { // 左右ベース
            int ir = 0;
            // Every left row is tested against every right row from ir on; when several right rows
            // share its key, each later match rewrites the same left cells.
            for (int i = 0; i < this.fLeftTarget.getRowCount(); i++) {
                for (int j = ir; j < this.fRightTarget.getRowCount(); j++) {
                    if (matchDifferenceKeys(i, j)) {
                        match(this.fLeftTarget.getKey(), i, j);
                    }
                }
            }
        }
    }

    /**
     * 2つのデータ行のデータ差分感知を行う.
     * 
     * @param mkeys
     *            比較する項目
     * @param thisIndex
     *            左側の行位置
     * @param targetIndex
     *            右側の行位置
     * @return 常にtrue
     */
    private boolean match(String[] mkeys, int thisIndex, int targetIndex) {
        // Columns are indexed by the left holder's key count. Each cell pair ends at kind 0 when
        // equal, or at kind 3 holding the opposite value when not.
        for (int i = 0; i < mkeys.length; i++) {
            // 差分をつける
            if (Util.matchCanNull(this.fLeftTarget.getRow(thisIndex)[i], this.fRightTarget.getRow(targetIndex)[i])) {
                // SameElementKind
                ((DifferenceStringData) this.fLeftTarget.getPair(thisIndex, i)).changeKind(0);
                ((DifferenceStringData) this.fRightTarget.getPair(targetIndex, i)).changeKind(0);
            } else {
                ((DifferenceStringData) this.fLeftTarget.getPair(thisIndex, i)).changeKind(this.fRightTarget.getRow(targetIndex)[i],3);
                // 左右の差分を保存する
                ((DifferenceStringData) this.fRightTarget.getPair(targetIndex, i)).changeKind(this.fLeftTarget.getRow(thisIndex)[i],3);
            }
        }
        return true;
    }

    /**
     * 2つのデータ行におけるキー要素の一致判定を行う.
     * 
     * @param thisIndex
     *            左側の行位置
     * @param targetIndex
     *            右側の行位置
     * @return キーが一致してればtrue (例外時もtrue)
     */
    private boolean matchDifferenceKeys(int thisIndex, int targetIndex) {
        try {
            // All key columns must agree for a match; an empty key array matches every pair.
            for (int i = 0; i < this.fDifferenceKeys.length; i++) {
                if (!Util.matchCanNull(this.fLeftTarget.getRow(thisIndex)[this.fDifferenceKeys[i]], this.fRightTarget.getRow(targetIndex)[this.fDifferenceKeys[i]])) {
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }
}
