// Stand-in for the parent product's user model.
package com.me.dc.uac.api.v1.model;

public class DCUser {
}
