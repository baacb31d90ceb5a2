/*
 * Stand-in for the Acp permission library's com.mylhyl.acp.AcpOptions and its Builder (not
 * served by any registry); written from the app's calls. Only the permissions are kept: the
 * stand-in shows no rationale or denial dialogs, so their texts are accepted and dropped.
 */
package com.mylhyl.acp;

public class AcpOptions {

	private final String[] permissions;

	private AcpOptions(String[] permissions) {
		this.permissions = permissions;
	}

	String[] getPermissions() {
		return permissions;
	}

	public static class Builder {

		private String[] permissions = new String[0];

		public Builder setPermissions(String... permissions) {
			this.permissions = permissions;
			return this;
		}

		public Builder setRationalMessage(String text) {
			return this;
		}

		public Builder setRationalBtn(String text) {
			return this;
		}

		public Builder setDeniedMessage(String text) {
			return this;
		}

		public Builder setDeniedCloseBtn(String text) {
			return this;
		}

		public Builder setDeniedSettingBtn(String text) {
			return this;
		}

		public AcpOptions build() {
			return new AcpOptions(permissions);
		}
	}
}
