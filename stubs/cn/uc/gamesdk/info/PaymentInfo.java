// Stand-in for the game platform's sign-in and payment SDK, which is not rebuilt here.
package cn.uc.gamesdk.info;

public class PaymentInfo {

	String customInfo;
	int serverId;
	String roleId;
	String roleName;
	float amount;

	public void setCustomInfo(String customInfo) {
		this.customInfo = customInfo;
	}

	public void setServerId(int serverId) {
		this.serverId = serverId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public void setAmount(float amount) {
		this.amount = amount;
	}
}
