/*
 * Pairs a staff string with a typed list of CertificateItem entries.
 */
package net.landelio.chinajoy.entity.bean;

import java.util.List;

public class CertificateListMode {
    public String staff;
    public List<CertificateItem> applyListData;
}
