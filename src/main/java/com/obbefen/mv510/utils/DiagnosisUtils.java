/*
 * Builds a fixed DiagnosisInfo description for each supported paraType, with getDiagnosisInfo
 * choosing the builder by a switch on the type number. Each builder makes a list of DiagnosisCode
 * entries with DiagnosisCode.of and wraps it in a new DiagnosisInfo, together with the same type
 * number and an optional sub list. Nothing is cached here, so each call builds a new
 * DiagnosisInfo. Only type 128 supplies a sub list, which it takes from the first five entries of
 * its main list.
 */
package com.obbefen.mv510.utils;

import android.support.annotation.MainThread;

import com.obbefen.mv510.beans.DiagnosisCode;
import com.obbefen.mv510.beans.DiagnosisInfo;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@MainThread
public class DiagnosisUtils {

    /**
     * Returns null for any paraType without a case, such as 116 or 0, so callers must check the
     * result before use.
     */
    public static DiagnosisInfo getDiagnosisInfo(int paraType) {
        DiagnosisInfo data = null;
        switch (paraType) {
            case 113:
                data = createDiagnosisInfo113();
                break;
            case 114:
                data = createDiagnosisInfo114();
                break;
            case 115:
                data = createDiagnosisInfo115();
                break;
            case 125:
                data = createDiagnosisInfo125();
                break;
            case 126:
                data = createDiagnosisInfo126();
                break;
            case 127:
                data = createDiagnosisInfo127();
                break;
            case 128:
                data = createDiagnosisInfo128();
                break;
            case 129:
                data = createDiagnosisInfo129();
                break;
        }
        return data;
    }

    /**
     * Type 113 has codes 1 through 7 and no sub list. The list from Arrays.asList has a fixed
     * size, so adding to it or removing from it later throws.
     */
    private static DiagnosisInfo createDiagnosisInfo113() {
        List<DiagnosisCode> list = Arrays.asList(
                DiagnosisCode.of(1), DiagnosisCode.of(2), DiagnosisCode.of(3),
                DiagnosisCode.of(4), DiagnosisCode.of(5), DiagnosisCode.of(6),
                DiagnosisCode.of(7)
        );

        return new DiagnosisInfo(113, list, null);
    }

    /**
     * Type 114 has the same shape as 113 with one more code, 1 through 8.
     */
    private static DiagnosisInfo createDiagnosisInfo114() {
        List<DiagnosisCode> list = Arrays.asList(
                DiagnosisCode.of(1), DiagnosisCode.of(2), DiagnosisCode.of(3),
                DiagnosisCode.of(4), DiagnosisCode.of(5), DiagnosisCode.of(6),
                DiagnosisCode.of(7), DiagnosisCode.of(8)
        );
        return new DiagnosisInfo(114, list, null);
    }

    /**
     * Type 115 lists codes 1 through 10, with no sub list.
     */
    private static DiagnosisInfo createDiagnosisInfo115() {
        List<DiagnosisCode> list = Arrays.asList(
                DiagnosisCode.of(1), DiagnosisCode.of(2), DiagnosisCode.of(3),
                DiagnosisCode.of(4), DiagnosisCode.of(5), DiagnosisCode.of(6),
                DiagnosisCode.of(7), DiagnosisCode.of(8), DiagnosisCode.of(9),
                DiagnosisCode.of(10)
        );
        return new DiagnosisInfo(115, list, null);
    }

    /**
     * Type 125 repeats the layout of 113, codes 1 through 7.
     */
    private static DiagnosisInfo createDiagnosisInfo125() {
        List<DiagnosisCode> list = Arrays.asList(
                DiagnosisCode.of(1), DiagnosisCode.of(2), DiagnosisCode.of(3),
                DiagnosisCode.of(4), DiagnosisCode.of(5), DiagnosisCode.of(6),
                DiagnosisCode.of(7)
        );
        return new DiagnosisInfo(125, list, null);
    }

    /**
     * Type 126 repeats the layout of 114, codes 1 through 8.
     */
    private static DiagnosisInfo createDiagnosisInfo126() {
        List<DiagnosisCode> list = Arrays.asList(
                DiagnosisCode.of(1), DiagnosisCode.of(2), DiagnosisCode.of(3),
                DiagnosisCode.of(4), DiagnosisCode.of(5), DiagnosisCode.of(6),
                DiagnosisCode.of(7), DiagnosisCode.of(8)
        );
        return new DiagnosisInfo(126, list, null);
    }


    /**
     * Type 127 repeats the layout of 115, codes 1 through 10.
     */
    private static DiagnosisInfo createDiagnosisInfo127() {
        List<DiagnosisCode> list = Arrays.asList(
                DiagnosisCode.of(1), DiagnosisCode.of(2), DiagnosisCode.of(3),
                DiagnosisCode.of(4), DiagnosisCode.of(5), DiagnosisCode.of(6),
                DiagnosisCode.of(7), DiagnosisCode.of(8), DiagnosisCode.of(9),
                DiagnosisCode.of(10)
        );
        return new DiagnosisInfo(127, list, null);
    }

    /**
     * Type 128 is the only type that uses the two-argument DiagnosisCode.of, for codes 1 to 5,
     * while code 6 uses the one-argument form.
     */
    private static DiagnosisInfo createDiagnosisInfo128() {
        List<DiagnosisCode> list = Arrays.asList(
                DiagnosisCode.of(1, 27), DiagnosisCode.of(2, 2), DiagnosisCode.of(3, 2),
                DiagnosisCode.of(4, 2), DiagnosisCode.of(5, 2), DiagnosisCode.of(6)
        );
        // The sub list holds the very same objects as list entries 0 to 4, so a change made
        // through one is seen through the other; code 6 is left out of it.
        List<DiagnosisCode> subList = Arrays.asList(
                list.get(0), list.get(1), list.get(2),
                list.get(3), list.get(4)
        );
        return new DiagnosisInfo(128, list, subList);
    }

    /**
     * Type 129 has a single code, held in an immutable one-element list.
     */
    private static DiagnosisInfo createDiagnosisInfo129() {
        List<DiagnosisCode> list = Collections.singletonList(
                DiagnosisCode.of(1));
        return new DiagnosisInfo(129, list, null);
    }

}
