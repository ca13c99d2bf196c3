package net.landelio.chinajoy.entity;

/**
 * Receiver of a shop order. The order screens create it but read nothing from it yet.
 */
public class ConsigneeInformation {

}
